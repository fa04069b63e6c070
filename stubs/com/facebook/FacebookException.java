// Stand-in for the Facebook SDK's FacebookException (the stand-in never reports an error).
package com.facebook;

public class FacebookException extends RuntimeException {
}
