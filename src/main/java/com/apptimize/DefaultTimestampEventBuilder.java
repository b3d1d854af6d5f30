package com.apptimize;

class DefaultTimestampEventBuilder extends TimestampEventBuilder<DefaultTimestampEventBuilder> {
    DefaultTimestampEventBuilder(Object unused) {
    }
}
