package com.welneren.kota.common;

/**
 * BasePresenter is a marker interface so we can identify presenter via type
 *
 */
public interface BasePresenter {
}
