/*
 * Declares an empty final class with no members or behaviour.
 */
package com.pelmelin.core.legacy.animations;

public final class InstructionViewCanvasKt {}
