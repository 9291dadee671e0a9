package com.syrimex.flow;

/**
 * View half of every screen contract. isActive tells a presenter whether the view can still be
 * updated when a reply arrives.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    boolean isActive();
}
