package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name. It starts from the app module's mapper, which brings
 * in the core and elements mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalledor.apps.iform.main.DataBinderMapperImpl());
  }
}
