package app.adapters;

/**
 * Declares no members, so it holds no state and adds no behavior.
 */
public class EmptyPlaceholder {
}
