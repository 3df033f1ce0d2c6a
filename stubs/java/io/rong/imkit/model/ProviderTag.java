/*
 * Stand-in for RongCloud IMKit 2.x (io.rong.imkit.model.ProviderTag), part of a chat service that
 * cannot be had here: names the message class a message provider draws; read by
 * io.rong.imkit.RongIM.registerMessageTemplate.
 */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();
}
