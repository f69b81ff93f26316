/*
 * Mutable holder for one request's status code, body and error. The status defaults to 0 and the
 * body and error to null until set, and an error can coexist with a status and body.
 */
package app.connect.push;

class HttpResponse {
    private String body;
    private int statusCode;
    private Throwable error;

    public HttpResponse(){
    }

    public int getStatusCode() {
	return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
	this.statusCode = statusCode;
    }

    public void setBody(String body) {
	this.body = body;
    }

    public void setError(Throwable error) {
	this.error = error;
    }

    public String getBody(){
	return this.body;
    }

    public Throwable getError() {
	return this.error;
    }
}
