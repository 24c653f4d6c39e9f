/*
 * Declares no methods, so implementing it adds no behaviour at all.
 */
package com.selnovo.listeners;

public interface OnStrategyActionCallback {
}
