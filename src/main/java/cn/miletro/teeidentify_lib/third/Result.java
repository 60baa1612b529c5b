package cn.miletro.teeidentify_lib.third;

/**
 * 通用的返回结果
 *
 * @param <T> 返行的类型参数
 */
public class Result<T> {
    /**
     * 返回结果
     */
    public T value;

    /**
     * msg
     */
    public String msg;

    /**
     * 返回码
     */
    public int code = -1;

}
