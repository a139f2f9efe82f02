package app.feed.stream;

/**
 * Base class for asynchronous processing tasks.
 */
public abstract class BaseTask implements Runnable
{
}
