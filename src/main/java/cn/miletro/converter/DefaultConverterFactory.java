/*
 * Forwards every request-body and response-body converter lookup, with all arguments unchanged, to
 * one GsonConverterFactory created with a default Gson instance when this factory is built.
 * Because the Gson factory supplies a converter for any type, a Retrofit instance using this
 * factory never consults factories added after it.
 */
package cn.miletro.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converts request and reply bodies as JSON, through Gson.
 */
public class DefaultConverterFactory extends Converter.Factory {
    private final Converter.Factory gson = GsonConverterFactory.create();

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gson.responseBodyConverter(type, annotations, retrofit);
    }
}
