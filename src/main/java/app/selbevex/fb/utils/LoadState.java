/*
 * Lists the three states a load can be in: loading, finished or error.
 */
package app.selbevex.fb.utils;

public enum LoadState {LOADING, FINISHED, ERROR}
