/*
 * Checks that parsing turns each attribute into a class chosen by the name its name index points
 * to, and that an attribute whose name has no class of its own becomes an Unknown. The Unknown
 * keeps its body, so writing the class back gives the same bytes. The first test reads the
 * compiled Sample fixture through ClassFileTest.parsed. The second patches the tail of
 * ClassFileTest.builtWithDeprecatedMethod so that its one method attribute carries a name and body
 * the parser has no class for.
 */
package org.bitbucket.pelmezo.klass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bitbucket.pelmezo.klass.attributes.AbstractAttribute;
import org.bitbucket.pelmezo.klass.attributes.Code;
import org.bitbucket.pelmezo.klass.attributes.ConstantValue;
import org.bitbucket.pelmezo.klass.attributes.Deprecated;
import org.bitbucket.pelmezo.klass.attributes.Exceptions;
import org.bitbucket.pelmezo.klass.attributes.InnerClasses;
import org.bitbucket.pelmezo.klass.attributes.Signature;
import org.bitbucket.pelmezo.klass.attributes.SourceFile;
import org.bitbucket.pelmezo.klass.attributes.Unknown;
import org.junit.Test;

/**
 * Attributes are chosen by name, and a name with no class of its own keeps its bytes.
 */
public class AttributeTest {

	/**
	 * Maps each attribute to its runtime class in list order, so one assertEquals checks both
	 * which classes appear and their order.
	 */
	private static List<Class<?>> classesOf(final List<AbstractAttribute> attributes) {
		final List<Class<?>> classes = new ArrayList<>();
		for (final AbstractAttribute attribute : attributes) {
			classes.add(attribute.getClass());
		}
		return classes;
	}

	@Test
	public void dispatchesByName() throws Exception {
		final ClassFile classFile = ClassFileTest.parsed(ClassFileTest.Sample.class);
		final List<AbstractAttribute> attributes = classFile.getAttributes();
		// The third class attribute is BootstrapMethods, which the lambda in Sample.run needs and
		// which has no class here, so it parses as Unknown.
		assertEquals(Arrays.asList(Signature.class, SourceFile.class, Unknown.class, InnerClasses.class), classesOf(attributes));
		// An Unknown's toString gives the name its name index resolves to.
		assertEquals("BootstrapMethods", attributes.get(2).toString());
		assertEquals(Arrays.asList(ConstantValue.class), classesOf(classFile.getField("WIDE", "J").getAttributes()));
		// The final Unknown is an attribute of list with no class of its own here, yet it is still
		// kept in order after the known ones.
		assertEquals(Arrays.asList(Code.class, Exceptions.class, Deprecated.class, Signature.class, Unknown.class),
				classesOf(classFile.getMethod("list", "()Ljava/util/List;").getAttributes()));
	}

	@Test
	public void keepsUnknownAttributesAsRawBytes() {
		final byte[] bytes = ClassFileTest.builtWithDeprecatedMethod();
		// Point the attribute at the class name "Bad" and give it a body of three bytes; the class
		// attribute count moves into the zero padding.
		final byte[] custom = Arrays.copyOf(bytes, bytes.length + 3);
		// With n as the original length, the method attribute's name index ends at n-7 and its
		// four length bytes are n-6 to n-3, so this sets the name index to 2.
		custom[custom.length - 10] = 2;
		// Sets the low length byte to 3. The body then takes n-2 to n, where the old zero class
		// attribute count and the first padding byte were, and the last two zero bytes become the
		// new count.
		custom[custom.length - 6] = 3;
		custom[custom.length - 5] = 7;
		custom[custom.length - 4] = 8;
		custom[custom.length - 3] = 9;

		final ClassFile parsed = new ClassFile(custom);
		parsed.parse();
		final AbstractAttribute attribute = parsed.getMethod("m", "()V").getAttributes().get(0);
		assertEquals(Unknown.class, attribute.getClass());
		assertEquals("Bad", attribute.toString());
		// The size is the body length from the length field, 3 here, not counting the six header
		// bytes.
		assertEquals(3, attribute.getSize());
		// The three body bytes 7, 8, 9 must come back unchanged, along with every other patched
		// byte.
		assertArrayEquals(custom, parsed.asArray());
	}
}
