package unnamed;

/** A sprite that a Group keeps as one of its children. */
public interface Button {
}
