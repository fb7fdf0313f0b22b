package unnamed;

/** A non-2xx answer of the Kotodex server. */
public final class HttpStatusException extends Exception {
    public final int code;

    public HttpStatusException(int code, String message) {
        super(message);
        this.code = code;
    }
}
