package io.fabric.sdk.android.a.g;

// Variant of a_2 that sends its request with the PUT method.
public class z
  extends a_2
{
  public z(io.fabric.sdk.android.j_2 owner, String host, String url, io.fabric.sdk.android.a.e.e_2 requestFactory)
  {
    // Fixes the HTTP method to PUT; the other arguments are passed through unchanged.
    super(owner, host, url, requestFactory, io.fabric.sdk.android.a.e.c_2.PUT);
  }
}
