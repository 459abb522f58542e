// Stand-ins for the privacysandbox ads-adservices topics results (not served): GetTopicsResponse, Topic, EncryptedTopic.
package androidx.privacysandbox.ads.adservices.topics

class c_2(val topics: List<e_2>, val encryptedTopics: List<a_2>)

class e_2(val topicId: Int, val taxonomyVersion: Long, val modelVersion: Long)

class a_2(val encryptedTopic: ByteArray, val keyIdentifier: String, val encapsulatedKey: ByteArray)
