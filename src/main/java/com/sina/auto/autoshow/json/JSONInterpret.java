/*
 * Callback contract: interpret a text buffer, plus hooks that launch and cancel progress.
 */
package com.sina.auto.autoshow.json;

public interface JSONInterpret {

    public final static int STATE_OK = 200;
    public final static int STATE_PASS = 400;

    void interpret(StringBuilder builder);

    void launchProgress();

    void cancelProgress();

}
