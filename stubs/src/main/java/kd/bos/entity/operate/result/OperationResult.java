/* Stand-in for the platform: the result of an operation. */
package kd.bos.entity.operate.result;

public record OperationResult(boolean isSuccess, String getMessage) {
}
