package com.selnovo.models.net;

/**
 * Shape of the "fields" object that Meta wraps. No caller reads anything from it, so it declares
 * no fields, and Gson skips the object's content.
 */
public class MetaDetails {
}
