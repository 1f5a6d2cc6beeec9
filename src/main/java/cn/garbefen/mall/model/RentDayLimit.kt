/*
 * Pairs a title with an array of content strings. It overrides equality, hashing and toString so
 * instances compare and print by array contents, not by array reference.
 */
package cn.garbefen.mall.model

data class RentDayLimit (
   val title: String ="" ,
   val content:Array<String> = arrayOf()
) {
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as RentDayLimit

      if (title != other.title) return false
      if (!content.contentEquals(other.content)) return false

      return true
   }

   /**
    * Uses contentHashCode to match equals, so two arrays with equal contents give equal hashes.
    */
   override fun hashCode(): Int {
      var result = title.hashCode()
      result = 31 * result + content.contentHashCode()
      return result
   }

   override fun toString(): String {
      return "RentDayLimit(title=$title, content=${content.contentToString()})"
   }

}
