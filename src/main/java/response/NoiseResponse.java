/*
 * Holds a single int, leftDuration, next to the result code inherited from ResponseContent, with
 * plain accessors and a toString.
 */
package response;

public class NoiseResponse extends ResponseContent {
    public int leftDuration;

    public int getLeftDuration() {
        return leftDuration;
    }

    public void setLeftDuration(int leftDuration) {
        this.leftDuration = leftDuration;
    }

    @Override
    public String toString() {
        return "NoiseResponseContent{" +
                "leftDuration=" + leftDuration +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
