/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.selnovo.models.temp;

public interface IBaseModel {
}
