package com.welneren.kota.common;

/**
 * BaseView is a generic interface so can be sub-typed by other View interface
 *
 */
public interface BaseView<T> {
    /**
     * Gives the view the presenter of type T it works with.
     */
    void setPresenter(T presenter);
}
