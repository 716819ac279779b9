package com.bravara.utils;

import static org.junit.Assert.assertEquals;

import com.bravara.ServerTest;

import org.junit.Test;

public class HttpUtilTest extends ServerTest {

	@Test
	public void aFailedRequestGivesEmptyText() {
		// the server answers 404 for a call it doesn't know; the second host doesn't exist
		assertEquals("", HttpUtil.sendGet("http://service.example/dshwcf/DshService/NoSuchCall"));
		assertEquals("", HttpUtil.sendGet("http://no-such-host.invalid/"));
	}
}
