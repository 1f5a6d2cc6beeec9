/*
 * Wraps a nullable data payload with code, type and message, defaulting to code 1 and type 0.
 * equals accepts a RespWrapper of any type argument, because generics are erased at runtime, and
 * compares all four fields.
 */
package cn.garbefen.mall.model

@open
data class RespWrapper<T>(
        val data:T? = null,
        val code: Int=1,
        val type: Int=0,
        val message: String? = null
){
    override fun equals(other: Any?): Boolean {
        return when{
            this===other -> true
            else -> {
               when(other){
                   is RespWrapper<*> -> {
                       this.data == other.data && this.code == other.code && this.type == other.type && this.message == other.message
                   }
                   else -> false
               }
            }
        }
    }

    override fun hashCode(): Int {
        // A null data or message adds 0. With all defaults the hash is ((0*31+1)*31+0)*31+0 = 961.
        var result = data?.hashCode() ?: 0
        result = 31 * result + code
        result = 31 * result + type
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RespWrapper(data=$data, code=$code, type=$type, message=$message)"
    }

}
