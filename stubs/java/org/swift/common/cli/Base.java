package org.swift.common.cli;

/**
 * Stand-in for the framework's Base, which main hands to every client of a run.
 */
public class Base {
}
