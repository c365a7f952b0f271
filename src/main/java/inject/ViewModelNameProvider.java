package inject;

/**
 * Marks the generated classes that provide one binding through a static method.
 */
public interface ViewModelNameProvider {
}
