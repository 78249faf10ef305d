/*
 * Declares an empty final class that holds no members or logic.
 */
package com.pelmelin.core.repositories;

public final class InstructionsRepositoryKt {}
