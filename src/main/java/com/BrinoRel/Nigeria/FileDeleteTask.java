/*
 * Deletes files on the AsyncTask background thread and reports one combined result on the main
 * thread.
 */
package com.BrinoRel.Nigeria;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the paths it is executed with, off the main thread, and hands the result
 * to its callback on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
  public interface DeleteCallback {
    void onResult(boolean success);
  }

  private final DeleteCallback callback;

  public FileDeleteTask(DeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(String... paths) {
    // &= does not short-circuit, so every path is tried even after a failure. With no paths the
    // result is true.
    boolean success = true;
    for (String path : paths)
      success &= new File(path).delete();
    return success;
  }

  @Override
  protected void onPostExecute(Boolean success) {
    callback.onResult(success);
  }
}
