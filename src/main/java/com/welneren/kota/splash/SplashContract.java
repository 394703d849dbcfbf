/*
 * Empty presenter and view contracts for the splash screen, where View receives a Presenter.
 */
package com.welneren.kota.splash;

import com.welneren.kota.common.BasePresenter;
import com.welneren.kota.common.BaseView;

public class SplashContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

    }
}
