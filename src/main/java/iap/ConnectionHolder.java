/*
 * Pairs a command sender with its result listener. The private constructor sets both, and the
 * getters read them back under the instance lock.
 */
package iap;

final class ConnectionHolder {
	private CommandSender connection;
	private IapPlugin.ResultListener callback;

	private ConnectionHolder(CommandSender connection, IapPlugin.ResultListener callback) {
		this.connection = connection;
		this.callback = callback;
	}

	public final CommandSender getConnection() {
		synchronized(this) {
			return this.connection;
		}
	}

	public final IapPlugin.ResultListener getCallback() {
		synchronized(this) {
			return this.callback;
		}
	}
}
