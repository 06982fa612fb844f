// Stand-in for com.google.ar.core.AugmentedImageDatabase of ARCore (outside code; see Session.java).
package com.google.ar.core;

public class AugmentedImageDatabase {
}
