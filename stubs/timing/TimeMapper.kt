// Stand-in for the extractor seek-map time mapping the merged callback class implements.
package timing

interface TimeMapper {
    fun mapTime(timeUs: Long): Long
}
