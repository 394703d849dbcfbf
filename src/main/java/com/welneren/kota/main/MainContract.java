/*
 * Empty presenter and view interfaces for the main screen; View's setPresenter takes this
 * Presenter.
 */
package com.welneren.kota.main;

import com.welneren.kota.common.BasePresenter;
import com.welneren.kota.common.BaseView;

public class MainContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

    }
}
