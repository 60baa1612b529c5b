package cn.miletro.converter;

import retrofit2.Converter;

/**
 * Adds no converter overrides and relies on Converter.Factory defaults.
 */
public class DefaultConverterFactory extends Converter.Factory {
}
