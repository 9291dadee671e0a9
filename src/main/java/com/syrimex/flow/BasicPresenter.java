package com.syrimex.flow;

/**
 * Common base of the presenters. While localTest is set, a presenter that has no server call yet
 * answers from the bundled JSON files.
 */
public abstract class BasicPresenter {

    protected boolean localTest = true;
}
