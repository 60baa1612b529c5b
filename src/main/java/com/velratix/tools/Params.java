package com.velratix.tools;

import com.rendavan.http.HttpParams;

/**
 * The request parameters of the verification flow, which are those of HttpParams.
 */
public class Params extends HttpParams {
}
