package app.chain;

import java.io.IOException;

import org.json.JSONException;

import request.RequestResult;

public abstract class RequestChain {
	public RequestChain next;

	// Appends the handler at the end of the chain.
	public void append(RequestChain handler) {
		if (this.next == null) {
			this.next = handler;
		} else {
			this.next.append(handler);
		}
	}

	public abstract RequestResult handle(int requestCode, String sId) throws IOException, JSONException;

}
