-- Schema and data of JDBCTemplateTest's database; it runs on every connect and changes nothing the second time.
CREATE TABLE IF NOT EXISTS templates (name VARCHAR(255) PRIMARY KEY, template VARCHAR(65535));
MERGE INTO templates KEY (name) VALUES ('helloWorld', '<BLOCK:main>Hello <VAR:who>World</VAR>, this template comes from the table templates.</BLOCK>');
