package com.apptimize;

/**
 * Concrete TimestampEventBuilder that closes the self-type, so its setters return this class.
 */
class DefaultTimestampEventBuilder extends TimestampEventBuilder<DefaultTimestampEventBuilder> {
}
