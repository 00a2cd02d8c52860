/*
 * One-method interface that passes a result of type T back to a caller.
 */
package com.bravevo.txtflmobile;

public interface Callback<T> {
  public void onResult(T t);
}
