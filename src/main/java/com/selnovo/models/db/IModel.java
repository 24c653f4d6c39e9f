package com.selnovo.models.db;

/**
 * Interface used as a custom type to group models
 */
public interface IModel {
}
