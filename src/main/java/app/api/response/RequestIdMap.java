package app.api.response;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求 id 与类型码的映射。
 *
 * - { @link #allocateId(short)} 分配一个自增 id 并登记类型码；
 * - { @link #releaseId(Integer)} 移除该 id 的登记并返回类型码。
 */
public class RequestIdMap {

	/** 单例实例。 */
	private static final RequestIdMap INSTANCE = new RequestIdMap();

	/** 自增计数器，用于分配下一个请求 id。 */
	private AtomicInteger idCounter = new AtomicInteger(1);
	private HashMap<Integer, Short> idToCode = new HashMap<Integer, Short>();
	private static final Object lock = new Object();

	/**
	 * 返回单例实例。
	 *
	 * @return 共享的 { @link RequestIdMap}
	 */
	public final static RequestIdMap getInstance() {
		return INSTANCE;
	}

	/**
	 * 分配一个新的请求 id，并绑定类型码。
	 *
	 * @param code 要登记的请求类型码
	 * @return 新生成的 id
	 */
	public Integer allocateId(short code) {
		synchronized (lock) {
			// Ids start at 1 and rise by one per call.
			int id = idCounter.getAndIncrement();
			this.idToCode.put(id, code);
			return id;
		}
	}

	/**
	 * 移除请求 id 与类型码的绑定。
	 *
	 * @param id 请求 id
	 * @return 移除前登记的类型码
	 */
	public short releaseId(Integer id) {
		synchronized (lock) {
			// An id that allocateId never returned, or one already released, gives -1, the code for
			// which ResponseParser builds no handler.
			Short code = this.idToCode.remove(id);
			return code == null ? -1 : code;
		}
	}

}
