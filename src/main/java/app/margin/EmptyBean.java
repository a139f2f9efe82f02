package app.margin;

/**
 * <h2>EmptyBean</h2>
 */
public class EmptyBean {

}
