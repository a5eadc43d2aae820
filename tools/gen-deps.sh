#!/usr/bin/env bash
# Regenerates the flat dependency list for pom.xml (prints XML). Dev-time only.
cd "$(dirname "$0")/.." && exec python3 tools/aar-deps.py \
  --pin androidx.test:monitor:1.8.0 --pin androidx.test:core:1.7.0 --pin androidx.test:runner:1.7.0 \
  --pin androidx.test.ext:junit:1.3.0 --pin androidx.test.espresso:espresso-core:3.7.0 \
  --pin androidx.test.espresso:espresso-idling-resource:3.7.0 \
  --pin com.google.guava:listenablefuture:9999.0-empty-to-avoid-conflict-with-guava \
  androidx.compose.ui:ui-android:1.7.6 \
  androidx.compose.foundation:foundation-android:1.7.6 \
  androidx.compose.animation:animation-android:1.7.6 \
  androidx.compose.runtime:runtime-android:1.7.6 \
  androidx.compose.material:material-android:1.7.6 \
  androidx.compose.material:material-icons-extended-android:1.7.6 \
  androidx.compose.material3:material3-android:1.3.1 \
  androidx.activity:activity-compose:1.9.3 \
  androidx.navigation:navigation-compose:2.7.7 \
  androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7 \
  androidx.core:core-ktx:1.13.1 \
  androidx.work:work-runtime-ktx:2.9.1 \
  androidx.exifinterface:exifinterface:1.3.7 \
  androidx.media3:media3-exoplayer:1.4.1 \
  androidx.media3:media3-ui:1.4.1 \
  io.coil-kt.coil3:coil-compose-android:3.0.4 \
  io.coil-kt.coil3:coil-android:3.0.4 \
  com.airbnb.android:lottie-compose:6.6.0 \
  com.google.accompanist:accompanist-pager:0.36.0 \
  com.google.accompanist:accompanist-permissions:0.36.0 \
  com.google.accompanist:accompanist-systemuicontroller:0.36.0 \
  com.google.accompanist:accompanist-drawablepainter:0.36.0 \
  com.squareup.wire:wire-runtime-jvm:5.1.0 \
  com.squareup.okio:okio-jvm:3.9.0 \
  org.jetbrains.kotlinx:kotlinx-serialization-json-jvm:1.7.3 \
  org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1 \
  org.jetbrains.kotlinx:kotlinx-datetime-jvm:0.6.1 \
  io.ktor:ktor-http-jvm:3.0.3 \
  io.sentry:sentry-kotlin-multiplatform-jvm:0.25.0 \
  com.jaredrummler:android-device-names:2.1.1 \
  com.google.guava:guava:33.3.1-android \
  com.google.zxing:core:3.5.3 \
  org.jetbrains.kotlin:kotlin-stdlib:2.1.20 \
  --test \
  androidx.compose.ui:ui-test-junit4-android:1.7.6 \
  androidx.work:work-testing:2.9.1
