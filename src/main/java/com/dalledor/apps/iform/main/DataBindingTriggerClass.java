/*
 * Empty class that only carries the data-binding library's @BindingBuildInfo annotation.
 */
package com.dalledor.apps.iform.main;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
