package com.garvenor.android.base;

/**
 * Resource getters that BaseFragment and BaseFragmentActivity offer through BaseContextWrapper.
 */
public interface IBaseContextWrapper {

    int getDimen(int dimenId);

    int getInteger(int integerId);
}
