// Stand-ins for the privacysandbox ads-adservices topics results (not served): GetTopicsResponse, Topic, EncryptedTopic.
package androidx.privacysandbox.ads.adservices.topics

/**
 * Unlike the library's classes, these have no value-based equals.
 */
class GetTopicsResponse(val topics: List<Topic>, val encryptedTopics: List<EncryptedTopic>)

class Topic(val topicId: Int, val taxonomyVersion: Long, val modelVersion: Long)

class EncryptedTopic(val encryptedTopic: ByteArray, val keyIdentifier: String, val encapsulatedKey: ByteArray)
