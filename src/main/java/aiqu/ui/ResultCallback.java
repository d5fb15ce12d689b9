/*
 * Single-method callback that receives a result string, named as JSON.
 */
package aiqu.ui;

public interface ResultCallback {
	void onResult(String resultsJson);
}
