package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Builds a view model for a factory that takes its arguments in its constructor, so the creation
 * extras are not needed.
 */
public class FactoryCreateHelper {

    @SuppressWarnings("unchecked")
    public static ViewModel createViewModel(ViewModelProvider.Factory factory, Class modelClass, CreationExtras extras) {
        return factory.create((Class<ViewModel>) modelClass);
    }
}
