package msh.app.lib.rulestester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import msh.app.lib.action.desc.HeaderAddActionDesc;
import msh.app.lib.license.LicenseType;

class ProcessingTest {

	@Test
	void smoke() {
		Engine engine = new Engine();
		engine.policy(List.of(), new HeaderAddActionDesc("X-Test", "{message:subject}"));
		TestMessage result = engine.run(Engine.mail("joe@out.com", "ann@corp.com", "Hello", "Body"));
		System.out.println(result.finalTrace());
		assertTrue(result.headerCollection().getHeader("X-Test") != null);
		assertEquals("Hello", result.headerCollection().getHeader("X-Test").getValue());
	}
}
