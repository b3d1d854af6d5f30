/*
 * Concrete KeyedEventBuilder that closes the self-type, so its setters return this class.
 */
package com.apptimize;

class DefaultKeyedEventBuilder extends KeyedEventBuilder<DefaultKeyedEventBuilder> {
}
