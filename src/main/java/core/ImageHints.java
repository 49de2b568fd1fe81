/*
 * Decoding hints; DEFAULT is the single constant.
 */
package core;

public enum ImageHints {
    DEFAULT
}
