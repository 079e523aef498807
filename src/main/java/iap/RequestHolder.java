/*
 * Pairs a command sender with its result listener; both are set only by the constructor and read
 * through getters synchronized on the holder.
 */
package iap;

/**
 * 서비스 요청 정보를 담고 있는 POJO.
 * 
 */
public final class RequestHolder {
	private IapPlugin.ResultListener listener;
	private CommandSender config;

	public RequestHolder() {
	}

	public RequestHolder(CommandSender config, IapPlugin.ResultListener listener) {
		this.config = config;
		this.listener = listener;
	}

	public CommandSender getConfig() {
		synchronized (this) {
			return config;
		}
	}

	public IapPlugin.ResultListener getListener() {
		synchronized (this) {
			return listener;
		}
	}
}
