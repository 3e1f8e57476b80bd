package com.a.a;

/** Stand-in for the image loader's request priority: low, normal, high. */
public enum ar {
    a, b, c
}
