package com.example.cabinet;

import androidx.databinding.BindingBuildInfo;

/**
 * This class is used by data binding. If you can't see BR, R, DataBinderMapperImpl
 * make sure data binding is enabled for your module.
 */

@BindingBuildInfo
public class DataBindingTriggerClass {

}
