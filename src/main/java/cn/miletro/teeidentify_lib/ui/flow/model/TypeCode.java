package cn.miletro.teeidentify_lib.ui.flow.model;

/**
 * Value object that can only be built through TypeCodeBuilder, because the constructor is private.
 * The builder stores one of two fixed strings, and the last setter called decides the value. build
 * with neither setter called leaves the value null.
 */
public class TypeCode {
    private String value;

    public static class TypeCodeBuilder {
        private String value;

        public TypeCodeBuilder setTypeA() {
            this.value = "0x02";
            return this;
        }

        public TypeCodeBuilder setTypeB() {
            this.value = "0x03";
            return this;
        }

        public TypeCode build() {
            TypeCode typeCode = new TypeCode();
            typeCode.value = this.value;
            return typeCode;
        }
    }

    private TypeCode() {
    }

    public String getValue() {
        return this.value;
    }
}
