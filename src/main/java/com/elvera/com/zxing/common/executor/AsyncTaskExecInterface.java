/*
 * Contract for starting an AsyncTask with its typed parameter arguments.
 */
package com.elvera.com.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T,?,?> task, T... args);
}
